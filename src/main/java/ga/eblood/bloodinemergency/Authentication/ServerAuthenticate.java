/*
 * Contract for server calls that register or sign in a user, each returning a string or throwing.
 */
package ga.eblood.bloodinemergency.Authentication;

public interface ServerAuthenticate {

    String userSignUp( String name,String email, String mobile,String primary,String secondary,String bloodgroup,Boolean help,String password, String authType)
            throws Exception;

    String userSignIn(String user, String pass, String authType) throws Exception;
}
