/*
 * Person repository, whose BaseDao type adds the field-projected queries used by the controller.
 */
package bz.bsk.filter.example;

import bz.bsk.filter.dao.BaseDao;

public interface PersonDao extends BaseDao<Person, Long> {
}
