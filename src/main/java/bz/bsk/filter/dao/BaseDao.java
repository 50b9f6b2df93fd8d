package bz.bsk.filter.dao;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * 基础数据访问接口
 */
@NoRepositoryBean
public interface BaseDao<T, I extends Serializable>
        extends JpaRepository<T, I>, JpaSpecificationExecutor<T> {

    /**
     * 根据ID查询一个实体
     *
     * @param id ID值
     * @return 实体
     */
    @Override
    @Query("select t from #{#entityName} t where t.id = ?1")
    T getOne(I id);

    /**
     * 获取分页列表和数量
     *
     * @param spec      filter条件
     * @param pageable  分页
     * @param fieldList 字段名称列表
     * @return 分页数据
     */
    Page<?> findAll(Specification<T> spec, Pageable pageable, List<String> fieldList);

    /**
     * 获取列表，不带计数
     *
     * @param spec      filter条件
     * @param pageable  分页
     * @param fieldList 字段名称列表
     * @return 列表数据
     */
    List<?> findAllIgnoreCount(Specification<T> spec, Pageable pageable, List<String> fieldList);
}
