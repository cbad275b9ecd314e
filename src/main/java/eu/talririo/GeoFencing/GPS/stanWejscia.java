package eu.talririo.GeoFencing.GPS;

// State of one gate sensor input, read from its test link's answer
public enum stanWejscia {NOT_USED, EMPTY, NOT_CONNECTED, INP_CLOSED, INP_OPENED, ERROR}
