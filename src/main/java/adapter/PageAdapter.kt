package adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.calletro.R

/**
 * Pages through the views that the pager holds from its layout (title strips left aside); a page's
 * title is the fragment_title_tag of its view.
 */
class PageAdapter(pager: ViewPager) : PagerAdapter() {
    /**
     * The pages are fixed at construction, and views added to the pager later are never paged.
     */
    private val pages = (0 until pager.childCount).map { pager.getChildAt(it) }
        .filterNot { (it.layoutParams as ViewPager.LayoutParams).isDecor }

    override fun getCount() = pages.size

    /**
     * The page is returned without being added to the container, so it must already be a child of
     * the pager.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any = pages[position]

    // The pages stay in the pager.
    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {}

    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun getPageTitle(position: Int) = pages[position].getTag(R.id.fragment_title_tag) as CharSequence?
}
