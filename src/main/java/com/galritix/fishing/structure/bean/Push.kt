/*
 * Holds a push message's type, business ID and update-notice strings.
 */
package com.galritix.fishing.structure.bean

data class Push(
        var pushtype: String,
        // 消息类型
        var clickid: String,
        // 业务ID
        var updateid: String
        // 更新通知
)
