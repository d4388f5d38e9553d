/*
 * Implements ApiConfig, which declares nothing, so this class adds no behaviour.
 */
package com.welravex.app.api;

public class DefaultApiConfig implements ApiConfig {

}
