package com.my.android.adman.engines.commands;

/**
 * Resume command.
 */
public final class AdmanResumeCommand extends AdmanCommand {
}
