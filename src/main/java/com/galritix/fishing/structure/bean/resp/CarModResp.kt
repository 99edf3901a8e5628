/*
 * Response wrapper whose data holds CarMod groups, each listing Mod entries that a BrandAdapter
 * can display.
 */
package com.galritix.fishing.structure.bean.resp

import com.galritix.fishing.structure.biz.mine.adapter.BrandAdapter
import com.galritix.fishing.util.checkString

data class CarModResp(var success: Boolean, var msg: String, var data: List<CarMod>?) {
    data class CarMod(var fadongji: String?, var secar: List<Mod>?)
    data class Mod(var id: Int, var shouzimu: String?,
                   var pinpai: String?, var chexi: String?,
                   var chexingname: String?, var niankuan: String?, var fadongji: String?) : BrandAdapter.Dummy {
        /**
         * Display text is chexingname passed through checkString, and type() returns 0 for every
         * Mod.
         */
        override fun show(): String = chexingname.checkString()
        override fun type(): Int = 0
    }
}
