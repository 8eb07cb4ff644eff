/*
 * Shared integer codes for read state, message direction, message type and blocked state.
 */
package com.dravivo.carrefour.chat;

public interface ChatConstants {

  int READ = 1;
  int UNREAD = 0;

  int MT_RECEIVED = 0;
  int MT_SENT = 1;

  //Message Types
  int MT_TEXT = 1;
  int MT_IMAGE = 2;
  int MT_VIDEO = 3;
  int MT_DOC = 4;

  //Blocked
  int UNBLOCKED = 0;
  int BLOCKED = 1;
}
