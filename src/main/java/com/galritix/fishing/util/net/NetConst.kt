/*
 * Builds the API base URLs once, at load: a fishing.api.host system property overrides the host,
 * otherwise filter picks DEV_IP or IP, and SERVICE_NAME is appended.
 */
package com.galritix.fishing.util.net

const val IP = "www.angling-api.example" // 大环境

const val DEV_IP = "192.168.12.34" // 小环境

var filter = false

const val SERVICE_NAME = "/bgapi"

var PREFIX = (System.getProperty("fishing.api.host") ?: if (filter) DEV_IP else IP) + SERVICE_NAME

const val HTTP = "http://"

const val HTTPS = "https://"

var API_HOME = PREFIX + "/"

var SCHEMA = HTTPS + API_HOME

var SCHEMA_FILE = HTTPS + PREFIX

var SCHEMA_SAFE = HTTPS + API_HOME

var SCHEMA_PAY = HTTPS + (System.getProperty("fishing.api.host") ?: if (filter) DEV_IP else IP) + "/bgwx/"

const val WX_AUTH = HTTPS + "api.weixin.qq.com/sns/oauth2/access_token"

const val WX_LOGIN = HTTPS + "api.weixin.qq.com/sns/userinfo"

/**
 * Both listeners compare the HTTP response code with this value.
 */
const val SUCCESS = 200

const val FAIL_INVALID_USER = 303
