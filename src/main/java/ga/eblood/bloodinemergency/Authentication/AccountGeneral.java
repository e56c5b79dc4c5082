package ga.eblood.bloodinemergency.Authentication;

/**
 * The account type, the auth token type and the server client shared by the account screens.
 */
public class AccountGeneral {

    public static final String ACCOUNT_TYPE = "ga.eblood.bloodinemergency";

    public static final String AUTHTOKEN_TYPE_FULL_ACCESS = "Full access";

    public static final HttpServerAuthenticate sServerAuthenticate = new HttpServerAuthenticate();
}
