package com.ms.engage.ui;

// Common type of the rows in the to-do list: items and priority headers
public interface ToDoModel {
}
