package jp.co.norratro.furari.user
