package com.my.android.adman.engines.commands;

/**
 * Command for the engines pool.
 */
public abstract class AdmanCommand {
}
