package com.obmetro;

/**
 * Element type of ChatAdmin's keys list, which nothing fills.
 */
public class ChatAdminUnique {
}
