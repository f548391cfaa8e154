/*
 * Supplies country rows to a spinner-style list. The closed view and each drop-down row are built
 * by one shared routine, which inflates countries_spinner_item and writes the CountryItem's name
 * into tv_country_item. The constructors only forward to ArrayAdapter, so item storage, counts and
 * getItem lookups come from the base class.
 */
package org.linphone.assistant.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import org.linphone.R
import org.linphone.assistant.model.CountryItem

class CustomArrayAdapter: ArrayAdapter<CountryItem> {

    constructor(context: Context, resource: Int) : super(context, resource)
    constructor(context: Context, resource: Int, textViewResourceId: Int) : super(
        context,
        resource,
        textViewResourceId
    )

    constructor(context: Context, resource: Int, objects: Array<out CountryItem>) : super(
        context,
        resource,
        objects
    )

    constructor(
        context: Context,
        resource: Int,
        textViewResourceId: Int,
        objects: Array<out CountryItem>
    ) : super(context, resource, textViewResourceId, objects)

    constructor(context: Context, resource: Int, objects: MutableList<CountryItem>) : super(
        context,
        resource,
        objects
    )

    constructor(
        context: Context,
        resource: Int,
        textViewResourceId: Int,
        objects: MutableList<CountryItem>
    ) : super(context, resource, textViewResourceId, objects)


    /**
     * The selected item shown in the closed spinner uses the same layout as the drop-down rows.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return initView(position, convertView, parent)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return initView(position, convertView, parent)
    }

    /**
     * Inflates a new row on each call rather than reusing convertView, and passes attachToRoot
     * false so parent only supplies layout parameters. If getItem returns null, the text stays as
     * the layout defines it.
     */
    private fun initView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(context)
        val spinnerView = inflater.inflate(R.layout.countries_spinner_item, parent, false)

        val textView = spinnerView.findViewById<TextView>(R.id.tv_country_item)
        val countryItem = getItem(position)
        if (countryItem != null) {
            textView.text = countryItem.name
        }

        return spinnerView
    }
}
