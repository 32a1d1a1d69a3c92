/*
 * String values for a permission status; AuthorisationActivity produces AUTHORISED, DENIED,
 * NOT_DETERMINED and SHOULD_EXPLAIN and sends them as the event's status field.
 */
package com.elsarix.extension.application.permissions;

public class AuthorisationStatus
{
    public static final String AUTHORISED = "authorised";
    public static final String DENIED = "denied";
    public static final String NOT_DETERMINED = "not_determined";
    public static final String RESTRICTED = "restricted";
    public static final String SHOULD_EXPLAIN = "should_explain";
    public static final String UNKNOWN = "unknown";
}
