/*
 * Plain record of a contributor, filled either field by field through the seven-argument
 * constructor or as one string through the one-argument constructor.
 */
package com.nortatec.app.Libraries;

public class TopContributor {

    public String first_name;
    public String last_name;
    public String country;
    public String city;
    public String state;
    public String counter;
    public String mosque_id;
    public String fullList;

    public TopContributor(String first_name,String last_name,String country,String city,String state,String counter,String mosque_id) {
        this.first_name = first_name;
        this.last_name = last_name;
        this.country = country;
        this.city = city;
        this.state = state;
        this.counter = counter;
        this.mosque_id = mosque_id;
    }
    /**
     * Sets only fullList; every other field stays null.
     */
    public TopContributor(String list) {
        this.fullList = list;
    }
}
