package jp.co.norratro.furari.okhttp.api
