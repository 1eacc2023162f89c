// Stand-in for the maker's web framework (not available): only the members this project calls.
package com.lorrilio.framework.boot.forms.user;

/**
 * The logged-in user as an interceptor sees it.
 */
public class BaseUserForm {
}
