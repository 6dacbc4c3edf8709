/*
 * Declares an empty class in the chat view package, with no members.
 */
package com.dalsara.box.h3box.view.chat;

public class ChattingUI {
}
