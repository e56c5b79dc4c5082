/*
 * Shows contacts in a RecyclerView, binding each Contact_Model in contactlist to three text views
 * and filling in placeholder text for empty fields. The adapter displays contactlist, while
 * arrayList keeps the full set. filter clears contactlist, refills it from arrayList and redraws
 * the view. Because contactlist is changed in place, the caller's list passed in as contactlist
 * also holds the filtered contents.
 */
package ga.eblood.bloodinemergency.Adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ga.eblood.bloodinemergency.Model.Contact_Model
import ga.eblood.bloodinemergency.R

import java.util.Locale

class Contact_Adapter(context: Context,private val arrayList: ArrayList<Contact_Model>,private val contactlist:ArrayList<Contact_Model>,val itemClickListener: (View, Contact_Model, Int, Int) -> Unit):RecyclerView.Adapter<Contact_Adapter.ViewHolder>() {
    private val mContext : Context = context

    /**
     * Reads adapterPosition when the click happens, not when the holder is created, so a click
     * after filtering maps to the contact now shown in that row.
     */
    fun <T : RecyclerView.ViewHolder> T.listen(event: (View, Contact_Model,Int,Int) -> Unit): T {
        itemView.setOnClickListener {
            event.invoke(it, contactlist[adapterPosition], adapterPosition, getItemViewType())
        }
        return this
    }


    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val inflater : LayoutInflater = LayoutInflater.from(mContext)

        // Inflate the custom layout
        val contactView = inflater.inflate(R.layout.phone, parent, false)
        // The listener is attached once per holder here rather than in onBindViewHolder, so a
        // recycled holder does not register it again.
        return ViewHolder(contactView).listen(itemClickListener)
    }

    /**
     * Looks up the three text views once per holder, so binding does not search the layout each
     * time.
     */
    inner class ViewHolder(v: View):RecyclerView.ViewHolder(v) {
        val contactName = v.findViewById(R.id.contactName)as TextView
        val contactNumber = v.findViewById(R.id.contactNumber) as TextView
        val contactBlood = v.findViewById(R.id.contactBlood) as TextView
    }

    override fun getItemCount(): Int {
        // Counts the filtered list, not arrayList.
        return contactlist.size
    }

    /**
     * An empty field falls back to a placeholder; for example, a bloodGroup of "" shows "No".
     */
    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        val contactModel:Contact_Model = contactlist[position]
        if (contactModel.contactName != "")
        {
            holder!!.contactName.setText(contactModel.contactName)
        }else{
            holder!!.contactName.setText("No Name")
        }
        if (contactModel.contactNumber !="")
        {
            holder.contactNumber.setText(contactModel.contactNumber)
        }else{
            holder.contactNumber.setText("No Contact Number")
        }
        if (contactModel.bloodGroup !="")
        {
            holder.contactBlood.setText(contactModel.bloodGroup)
        }else{
            holder.contactBlood.setText("No")
        }

    }

    // Rebuilds contactlist from arrayList, keeping entries whose blood group is the text
    fun filter(charText: String) {
        // Lowercasing here and on bloodGroup makes the match ignore case, so "B+" becomes "b+".
        val charText = charText.toLowerCase(Locale.getDefault())
        Log.d("Text",charText)
        Log.d("Textf", contactlist.size.toString())
        Log.d("Text_orif",arrayList.size.toString())
        contactlist.clear()
        Log.d("Textff",contactlist.size.toString())
        Log.d("Text_ori", arrayList.size.toString())
        if (charText.length == 0) {
            Log.d("ifinside","no data")
            contactlist.addAll(arrayList)
            Log.d("ifinsidef",contactlist.size.toString())
        } else if(charText == "select blood group"){
            contactlist.addAll(arrayList)
        }else{
            for (contact in arrayList) {
                // Used only for logging.
                val name:String = contact.contactName.toLowerCase(Locale.getDefault())
                Log.d("Textff",name)

                // Exact match, so "b+" keeps "B+" but not "AB+".
                if (contact.bloodGroup.toLowerCase(Locale.getDefault()) == charText) {
                    contactlist.add(contact)
                }
            }

        }
        Log.d("Text",contactlist.size.toString())

        // Redraws every row, because filtering can change the whole list.
        notifyDataSetChanged()
    }
}
