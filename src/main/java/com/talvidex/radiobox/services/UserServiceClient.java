/*
 * Handles user accounts: nickname checks and changes, lookup and creation. The public methods
 * return fixed results, false or null. A private helper packs a string array into a SOAP vector
 * property.
 */
package com.talvidex.radiobox.services;

import com.talvidex.radiobox.dto.User;

import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;

public class UserServiceClient {
    public static final String wsdlClass = "UserService?wsdl";

    public UserServiceClient() {
    }

    public boolean isNicknameUsed(String nickname) {
	return false;
    }
    
    public boolean setNickname(Integer userId, String nickname) {
	return false;
    }
    
    public User getUser(String account) throws Exception {
	return null;
    }

    public User createUser(String[] account, String language, String ip) {
	return null;
    }
    
    /**
     * Copies val element by element, in order, into a Vector typed as VECTOR_CLASS. An empty array
     * gives an empty vector, and a null array throws NullPointerException. The name is set both on
     * the field and through setName.
     */
    private PropertyInfo getProperty(String name, String[] val) {
	PropertyInfo pI = new PropertyInfo ();
	pI.name = name;
	pI.setName(name);
	pI.type = PropertyInfo.VECTOR_CLASS;
	Vector<String> vct = new Vector<String> ();
	for (int i = 0; i<val.length; i++) {
	    vct.add(val[i]);
	}
	pI.setValue(vct);
	return pI;
    }
}
