/*
 * Keychain operations that each return a fixed failure result: isSupported, set and remove return
 * false and get returns null, whatever key, value or access group is passed.
 */
package com.elsarix.extension.application.keychain;

import com.elsarix.core.utils.IExtensionContext;

public class KeychainController
{

    private IExtensionContext _extContext;

    public KeychainController( IExtensionContext extensionContext )
    {
        _extContext = extensionContext;
    }

    public boolean isSupported()
    {
        return false;
    }

    public boolean set( String key, String value, String accessGroup )
    {
        return false;
    }

    public String get( String key, String accessGroup )
    {
        return null;
    }

    public boolean remove( String key, String accessGroup )
    {
        return false;
    }

}
