/*
 * Concrete String-typed HttpClient, so HttpClientFactory can create it reflectively.
 */
package com.drasalor.tdwt.model.http;

import com.drasalor.tdwt.base.HttpClient;

public class ApiService extends HttpClient<String> {

}
