/*
 * Request body naming the beneficiary whose dynamic menu links are wanted.
 */
package com.garnenix.membersapp.model;

public class RequestDynamicMenuLinks {
    public int BeneficiaryId;
}
