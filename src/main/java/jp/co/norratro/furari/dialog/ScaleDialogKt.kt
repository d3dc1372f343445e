package jp.co.norratro.furari.dialog
