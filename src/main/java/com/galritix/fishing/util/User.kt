package com.galritix.fishing.util

import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import com.galritix.fishing.structure.biz.MainActivity

/**
 * Description: the signed-in user, kept in the default shared preferences (-1: nobody)
 */
fun getId(context: Context): Int = PreferenceManager.getDefaultSharedPreferences(context).getInt("userid", -1)

@JvmName("getIdExt")
fun Context.getId(): Int = getId(this)

fun getPhone(context: Context): String = PreferenceManager.getDefaultSharedPreferences(context).getString("phone", "") ?: ""

/**
 * Forgets the signed-in user and starts over at the main screen
 */
fun forceLogout(context: Context?) {
    context ?: return
    PreferenceManager.getDefaultSharedPreferences(context).edit()
            .remove("userid").remove("phone").remove("user_name").remove("auth_sm").remove("login_type")
            .remove("contact_person").remove("contact_person_relation")
            .apply()
    context.startActivity(Intent(context, MainActivity::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    })
}
