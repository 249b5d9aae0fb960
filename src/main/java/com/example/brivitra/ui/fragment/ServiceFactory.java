/*
 * Lazily supplies one of several service objects, chosen by an int code, through Function0. Codes
 * 0 to 3 create a new CategoryApiHandler, QuizApiHandler, InfoHandler or ThemeHandler on every
 * call. Any other code builds the ApiService from the shared ApiClient.retrofit. That path needs
 * ApiClient to be set up first.
 */
package com.example.brivitra.ui.fragment;

import com.example.brivitra.data.CategoryApiHandler;
import com.example.brivitra.data.QuizApiHandler;
import com.example.brivitra.data.network.ApiClient;
import com.example.brivitra.data.network.ApiService;
import com.example.brivitra.handlers.InfoHandler;
import com.example.brivitra.handlers.ThemeHandler;

import kotlin.jvm.functions.Function0;

import retrofit2.Retrofit;

public final class ServiceFactory implements Function0 {
    public final int code;

    public ServiceFactory(int code) {
        this.code = code;
    }

    @Override
    public final Object invoke() {
        // No instance is cached here, so invoking twice with code 1 gives two distinct
        // QuizApiHandler objects.
        switch (this.code) {
            case 0:
                return new CategoryApiHandler();
            case 1:
                return new QuizApiHandler();
            case 2:
                return new InfoHandler();
            case 3:
                return new ThemeHandler();
            default:
                // The field is read once into a local, so the null check and the create() call see the
                // same Retrofit.
                Retrofit retrofit = ApiClient.retrofit;
                if (retrofit != null) {
                    return retrofit.create(ApiService.class);
                }
                // This is thrown whenever ApiClient.retrofit is still null, for example if a
                // consumer is invoked before setup.
                throw new IllegalStateException("ApiClient has not been initialized. Please call ApiClient.initialize(context) in your Application class's onCreate method.");
        }
    }
}
