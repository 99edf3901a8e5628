/*
 * Shows a swipeable full-screen gallery of the Child items passed in the "gallery" extra, one
 * GalleryFragment per item, starting at the "position" extra. A text indicator shows the 1-based
 * current page over the total and is updated whenever a page is selected. Boy is a parcelable
 * Child that maps name to title and face to image.
 */
package com.galritix.fishing.structure.common

import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.widget.TextView
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.base.BaseFragment
import com.galritix.fishing.base.ui.StatePagerAdapter
import com.galritix.fishing.util.checkString

class GalleryActivity : BaseActivity(), BaseFragment.OnFragmentInteractionListener {

  override fun onFragmentInteraction(uri: Uri) {
  }

  private var children = ArrayList<Child>()
  private var position: Int = 0
  private val fragments = ArrayList<Fragment>()
  private val titles = ArrayList<String>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_gallery)
    // The extra is required; without it the non-null assertion throws while the activity is
    // created.
    children = intent.getParcelableArrayListExtra("gallery")!!
    position = intent.getIntExtra("position", 0)
    for (child in children) {
      fragments.add(GalleryFragment.newInstance(child.image, child.title))
      // Titles stay parallel to fragments, so index i of both lists belongs to the same child.
      titles.add(child.title.checkString())
    }
    with(findViewById<ViewPager>(R.id.container)) {
      adapter =
        StatePagerAdapter(supportFragmentManager, titles, fragments)
      addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        // For index 2 of 5 fragments the indicator reads "3/5".
        override fun onPageSelected(position: Int) {
          this@GalleryActivity.findViewById<TextView>(R.id.indicator).text =
            String.format("%d/%d", position + 1, fragments.size)
        }
      })
      // Jumps without animation; position 0 is skipped since the pager already starts there.
      if (position != 0)
        setCurrentItem(position, false)
    }
    // Sets the indicator for the starting page, including position 0, where no page change
    // happens.
    findViewById<TextView>(R.id.indicator).text =
      String.format("%d/%d", position + 1, fragments.size)
  }

  internal data class Boy(var name: String, var face: String) : Parcelable, Child {

    /**
     * Reads the two strings in the same order writeToParcel writes them: name, then face.
     */
    constructor(parcel: Parcel) : this(
      parcel.readString()!!,
      parcel.readString()!!) {
    }

    override val title: String?
      get() = name
    override val image: String
      get() = face

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeString(name)
      parcel.writeString(face)
    }

    override fun describeContents(): Int {
      return 0
    }

    /**
     * The companion named CREATOR is what Android's Parcelable mechanism looks up to rebuild Boy
     * instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<Boy> {
      override fun createFromParcel(parcel: Parcel): Boy {
        return Boy(parcel)
      }

      override fun newArray(size: Int): Array<Boy?> {
        return arrayOfNulls(size)
      }
    }
  }

  interface Child : Parcelable {
    val title: String?
    val image: String
  }
}
