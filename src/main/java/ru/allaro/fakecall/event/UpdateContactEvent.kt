/*
 * Wraps one read-only, non-null Contact reference that is fixed at construction.
 */
package ru.allaro.fakecall.event

import ru.allaro.fakecall.domain.Contact

class UpdateContactEvent(val contact: Contact)
