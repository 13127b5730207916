package com.my.android.adman.engines.commands;

/**
 * Stop command.
 */
public final class AdmanStopCommand extends AdmanCommand {
}
