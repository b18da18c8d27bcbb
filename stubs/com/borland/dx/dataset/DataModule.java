package com.borland.dx.dataset;

/**
 * Stand-in for the DataExpress marker interface that NcsDm implements; that library is not
 * available from a package registry. It declares nothing.
 */
public interface DataModule {
}
