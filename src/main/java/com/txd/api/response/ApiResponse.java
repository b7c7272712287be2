package com.txd.api.response;

/**
 * The answer of an API call.
 */
public class ApiResponse {
}
