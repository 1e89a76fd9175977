package com.ralreno.oncon.activity;

/**
 * A group to create; started with the extras it shows.
 */
public class CreateGroupActivity extends ExtrasActivity {
}
