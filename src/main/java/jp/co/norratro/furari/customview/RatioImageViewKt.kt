package jp.co.norratro.furari.customview
