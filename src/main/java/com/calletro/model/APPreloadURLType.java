package com.calletro.model;

/**
 * What the preloader shows while the app loads.
 */
public enum APPreloadURLType {
    /**
     * Web, Image and Video name the kind of preload content. None shows none.
     */
    Web,
    Image,
    Video,
    None
}
