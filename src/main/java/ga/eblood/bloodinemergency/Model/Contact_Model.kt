/*
 * Holds a contact's ID, name, number and blood group as mutable strings.
 */
package ga.eblood.bloodinemergency.Model

data class Contact_Model(
    var contactID: String = "",
    var contactName:String="",
    var contactNumber:String="",
    var bloodGroup: String="")
