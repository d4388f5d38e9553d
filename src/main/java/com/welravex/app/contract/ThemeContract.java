/*
 * Model subtype that declares no methods of its own.
 */
package com.welravex.app.contract;

import com.welravex.app.base.Model;

public interface ThemeContract extends Model{

}
