package com.albeto.user.travelapp;

/**
 * The drawer's travel assistant rows (travel agencies, shuttle services, currency exchanges): the
 * places list of Travel_Activity_Endless_RV_TravelMalaysia, searched by the row id that the drawer
 * passes as search_by, with no point to search around.
 */
public class Travel_Assistant_RV_TravelMalaysia extends Travel_Activity_Endless_RV_TravelMalaysia {
}
