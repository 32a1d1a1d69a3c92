package com.elsarix.extension.bluetoothle.permissions;

/**
 * String values sent in the status field of authorisation change events.
 */
public class AuthorisationStatus
{

    /**
     * The user has not yet made a choice regarding whether your app can access a given permission.
     */
    public static final String NOT_DETERMINED = "not_determined";

    /**
     * The user has granted your app authorisation for the requested behaviour.
     */
    public static final String AUTHORISED = "authorised";

    /**
     * The user has denied your app authorisation for the requested behaviour. This is returned when
     * the user explicitly denies permission.
     */
    public static final String DENIED = "denied";

    /**
     * The application is not authorized to the requested permission. This application can not change
     * the status. How to deny permission is presented elsewhere.
     */
    public static final String RESTRICTED = "restricted";

    /**
     * This status indicates that the permission was previously denied by the user. You should
     * therefore present an explanatory message describing why authorisation is required to provide the
     * services your app offers.
     * WARNING: The negation of this value, they user has denied permission, returns the same value
     */
    public static final String SHOULD_EXPLAIN = "should_explain";

    /**
     * This permission behaviour is not known
     */
    public static final String UNKNOWN = "unknown";

    /**
     * This permission behaviour allows authorisation only while using the app
     */
    public static final String IN_USE = "in_use";

    /**
     * This permission behaviour allows authorisation at all times
     */
    public static final String ALWAYS = "always";

}
