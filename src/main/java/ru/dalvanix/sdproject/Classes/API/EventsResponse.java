/*
 * Holds a single public list of EventModel items, with no logic.
 */
package ru.dalvanix.sdproject.Classes.API;

import java.util.List;

import ru.dalvanix.sdproject.Classes.Model.EventModel;

public class EventsResponse {

    public List<EventModel> events;
}
