/*
 * Lets any implementing bean hand back its associated User.
 */
package com.valraria.corp;

public interface HasUser {

	User getUser();

}
