/*
 * Empty interface with no members; DefaultApiConfig implements it.
 */
package com.welravex.app.api;

public interface ApiConfig {

}
