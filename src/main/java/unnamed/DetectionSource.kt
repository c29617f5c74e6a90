/*
 * DetectionSource is another name for DetectionEvidence, so both names are one enum.
 */
package unnamed

typealias DetectionSource = DetectionEvidence
