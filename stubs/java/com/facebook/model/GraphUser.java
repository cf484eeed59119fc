// Stand-in for the Facebook SDK's GraphUser: the signed-in user's fields (id, name, first_name,
// last_name, gender, email), as the Session stand-in read them.
package com.facebook.model;

import java.util.Properties;

public class GraphUser {
    private final Properties properties;

    public GraphUser(Properties properties) {
        this.properties = properties;
    }

    public String getId() {
        return properties.getProperty("id");
    }

    public String getName() {
        return properties.getProperty("name");
    }

    public String getFirstName() {
        return properties.getProperty("first_name");
    }

    public String getLastName() {
        return properties.getProperty("last_name");
    }

    public Object getProperty(String propertyName) {
        return properties.getProperty(propertyName);
    }
}
