package com.norbelio.pas.client;

/**
 * Listener handed to PASClient.initPASClient; nothing calls it, and callers pass null.
 */
public interface PASListener
{
}
