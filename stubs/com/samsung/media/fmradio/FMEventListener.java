package com.samsung.media.fmradio;

/**
 * Stand-in for the listener class of Samsung's FM radio framework (present only on Samsung phones
 * with an FM tuner; not on Maven Central). GalaxyRadio.isRadioAppInstalled looks this class up by
 * name to tell that the framework is there; with it on the class path GalaxyRadio builds its
 * FMPlayerServiceWrapper, here the in-memory tuner stand-in. No member of it is used.
 */
public abstract class FMEventListener {
}
