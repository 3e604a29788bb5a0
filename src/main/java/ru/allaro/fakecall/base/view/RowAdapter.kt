/*
 * List plumbing shared by the tabs. RowAdapter inflates list_item rows, holds their views in Row
 * and hands each row, item and position to the caller's bind lambda, and assigning items redraws
 * every row. inflateList wires an adapter into a vertical RecyclerView on fragment_list and gives
 * the floating button its icon and action.
 */
package ru.allaro.fakecall.base.view

import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import org.jetbrains.anko.sdk25.coroutines.onClick

import ru.allaro.fakecall.R
import ru.allaro.fakecall.util.ColorPicker
import ru.allaro.fakecall.util.ImageUtils

/**
 * The rows of a tab's list (layout list_item): bind fills the row of an item at its position.
 */
class RowAdapter<T>(private val bind: (row: Row, item: T, position: Int) -> Unit) : RecyclerView.Adapter<RowAdapter.Row>() {

    var items: List<T> = emptyList()
        set(value) {
            field = value
            // Every assignment redraws all rows, so the positions given to bind always index the
            // current list.
            notifyDataSetChanged()
        }

    class Row(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The views are looked up once per row and reused while the row is recycled.
         */
        val image: ImageView = view.findViewById(R.id.image)
        val title: TextView = view.findViewById(R.id.title)
        val subtitle: TextView = view.findViewById(R.id.subtitle)
        val cancel: View = view.findViewById(R.id.cancel)

        /**
         * The stored picture, cropped round, or else the default avatar in the colour of the id.
         */
        fun showPicture(imageUrl: String?, id: Long) {
            // A missing file, or one that does not decode, gives null and the default avatar.
            val picture = imageUrl?.let { ImageUtils.getImage(it) }
            if (picture != null) {
                // Rows are recycled, so a tint left by a default avatar must be cleared before a
                // photo is shown.
                image.clearColorFilter()
                image.setImageBitmap(ImageUtils.getCircleBitmap(picture))
            } else {
                image.setColorFilter(ColorPicker.getColor(id.toInt()))
                image.setImageResource(R.drawable.ic_account_circle_white_36dp)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Row(LayoutInflater.from(parent.context).inflate(R.layout.list_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Row, position: Int) = bind(holder, items[position], position)
}

/**
 * A tab's page (layout fragment_list): the list, and a floating button with the tab's icon that
 * runs onAdd.
 */
fun inflateList(inflater: LayoutInflater, container: ViewGroup?, adapter: RowAdapter<*>, icon: Int, onAdd: () -> Unit): View {
    val view = inflater.inflate(R.layout.fragment_list, container, false)
    val list = view.findViewById<RecyclerView>(R.id.list)
    // LinearLayoutManager lays the rows out in one vertical column.
    list.layoutManager = LinearLayoutManager(inflater.context)
    list.adapter = adapter
    val fab = view.findViewById<FloatingActionButton>(R.id.fab)
    fab.setImageResource(icon)
    fab.onClick { onAdd() }
    return view
}
