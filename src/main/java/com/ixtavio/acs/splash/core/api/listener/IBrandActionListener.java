package com.ixtavio.acs.splash.core.api.listener;

/** Hears what the user does with a shown brand ad. */
public interface IBrandActionListener<AD> {
}
