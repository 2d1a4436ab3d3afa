package com.zalvono.finance.comp.control;

/**
 * One entry of a CompareItem's list. CompareItem only holds these in a list and calls no member.
 */
public class MyListItem {
}
