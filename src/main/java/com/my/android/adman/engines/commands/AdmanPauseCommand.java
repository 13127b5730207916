package com.my.android.adman.engines.commands;

/**
 * Pause command.
 */
public final class AdmanPauseCommand extends AdmanCommand {
}
