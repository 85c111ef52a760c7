package com.ms.engage.model;

/**
 * A milestone of a team's tasks, listed in Cache.tempTaskMileStoneList.
 */
public class TaskMileStone {
}
