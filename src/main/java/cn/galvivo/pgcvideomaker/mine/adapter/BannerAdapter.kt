package cn.galvivo.pgcvideomaker.mine.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import cn.galvivo.pgcvideomaker.R
import cn.galvivo.pgcvideomaker.mine.bean.Banner
import cn.galvivo.pgcvideomaker.mine.view.MineHeaderView
import org.json.JSONObject
import app.route.RouteDispatcher
import app.stat.EventUtils
import app.util.ImageLoader

/*
this class is used for custom bannner view
 */
class BannerAdapter(val banners: MutableList<Banner>) : PagerAdapter() {
    /**
     * A page's key object is its own root view, the same one instantiateItem returns.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    /**
     * More than one banner reports Int.MAX_VALUE pages so the pager can scroll on and on. A
     * single banner gets exactly one page so it cannot be swiped onto copies of itself, and
     * no banners give no pages.
     */
    override fun getCount(): Int {
        var cnt = if (banners.size > 1) {
            Int.MAX_VALUE
        } else {
            banners.size
        }
        return cnt
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Maps the virtual position onto a real banner. With 3 banners, position 7 shows
        // banners[1].
        val item = banners[position % banners.size]
        val view = View.inflate(container.context, R.layout.item_mine_banner, null)
        val imageView = view.findViewById<ImageView>(R.id.item_mine_banner)
        imageView.setOnClickListener { v -> onBannerClick(item, v) }
        ImageLoader.loadWithTransform(
            container.context,
            item.logo_url,
            R.drawable.place_holder_banner,
            8,
            imageView
        )
        container.addView(view)
        return view
    }

    companion object {
        @JvmStatic
        fun onBannerClick(item: Banner, v: View) {
            if (item.route != null) {
                 RouteDispatcher.openRouteMap(item.route)
            }

            EventUtils.trackEventJson(
                "banner_click",
                MineHeaderView.buildBannerExpParams(
                    "mine", item.id.toString() + "", item.img_name, item.begin_time, item.end_time,
                    item.dest_name,
                    if (item.route != null) JSONObject(item.route as Map<*, *>) else JSONObject()
                )
            )
        }
    }
}
