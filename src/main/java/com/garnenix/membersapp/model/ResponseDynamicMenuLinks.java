/*
 * Response wrapper holding the list of DynamicMenuLinks entries returned.
 */
package com.garnenix.membersapp.model;

import java.util.ArrayList;

public class ResponseDynamicMenuLinks {
    public ArrayList<DynamicMenuLinks> DynamicMenuLinks;
}
