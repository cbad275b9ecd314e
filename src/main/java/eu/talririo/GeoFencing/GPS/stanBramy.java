package eu.talririo.GeoFencing.GPS;

// Gate state worked out from the test links
public enum stanBramy {UDNEFINED, ERROR, CLOSED, MOVE, NOT_CONNECTED, NOT_USED, OPENED, OPENANDCLOSE, CFG}
