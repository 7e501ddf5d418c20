package com.albelix.courses;

/**
 * A course of the account (only a field type of GetAccountInfoApi).
 */
public class CourseItem {
}
