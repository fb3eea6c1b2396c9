/*
 * Four constants; Filter.toMap sends each one's name as a status value.
 */
package sa.zalravex.inroster.model;

public enum Status {
    Free,
    Reserved,
    External,
    Internal
}
