package net.welrivel.cardiodroidfree;

/**
 * Marks whether a peak search belongs to the intermediate or to the final result.
 */
enum UpdateKind {
  /**
   * MAIN is the final 3500-step result; INTERMEDIATE is the provisional 500-step one.
   */
  MAIN, INTERMEDIATE
}
